// The functions PrivacyActivity calls when a bundled page has loaded: they fill in the page's placeholders.
function fill(c,v){var e=document.getElementsByClassName(c);for(var i=0;i<e.length;i++)e[i].textContent=v;}
function setCompany(v){fill('company',v);}
function textModify(v){fill('app',v);}
function setQQ(v){fill('qq',v);}
function setNotice(v){var n=document.getElementById('notice');n.textContent=v;n.style.display='block';}
