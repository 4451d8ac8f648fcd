/*
 * Prepares a question's content HTML on a background thread, widening every image to the view
 * width, then loads the result into the question's WebView on the thread that owns it.
 * QuestionAdapter tags the WebView with the question before starting the thread, and the posted
 * load compares that tag by identity.
 */
package com.evveno.constructor.exam.adapter;

import android.webkit.WebView;

import com.evveno.constructor.exam.entity.QuestionModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

final class QuestionContentLoader extends Lambda<Unit> implements Function0<Unit> {
	final QuestionModel item;
	final WebView webView;

	public final void loadContent() {
		Element element = Jsoup.parse(item.getContent());
		Elements imgs = element.getElementsByTag("img");
		// Fit images to the view width
		for (Element img : imgs) {
			img.removeAttr("style");
			img.attr("width", "100%").attr("height", "auto");
		}
		final String html = element.html();
		webView.post(new Runnable() {
			@Override
			public final void run() {
				// the row may have been recycled for another question meanwhile
				if (webView.getTag() == item) {
					webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}
			}
		});
	}

	@Override
	public Unit invoke() {
		this.loadContent();
		return Unit.INSTANCE;
	}

	QuestionContentLoader(QuestionModel item, WebView webView) {
		// Arity 0 matches Function0, since invoke takes no arguments.
		super(0);
		this.item = item;
		this.webView = webView;
	}
}
