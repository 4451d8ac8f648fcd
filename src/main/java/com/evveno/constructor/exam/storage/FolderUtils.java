/*
 * Ensures a directory exists at the given path, creating any missing parents, and reports the
 * outcome as a Chinese status string (created, failed, or already present) instead of a boolean.
 */
package com.evveno.constructor.exam.storage;

import java.io.File;

public class FolderUtils {
    /**createFolder
     * 创建文件夹
     * @param advShowPath 文件地址
     */
    public static String createFolder(String advShowPath){
        File file = new File(advShowPath);
        if(!file.exists()){
            //判断文件夹不存在，就新建一个
            if (file.mkdirs()){
                return "创建文件夹成功";
            }else {
                return "创建文件夹失败";
            }

        }else{
            if(file.isFile()){
                // A regular file already sits at this path, so mkdirs sees the path as existing
                // and returns false, giving the failure message.
                if (file.mkdirs()){
                    return "创建文件夹成功";
                }else {
                    return "创建文件夹失败";
                }
            }else {
                return "文件夹已存在，无需创建";
            }
        }

    }
}
