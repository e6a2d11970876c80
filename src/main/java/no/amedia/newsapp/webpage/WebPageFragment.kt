/*
 * Shows web pages in a WebView that is the fragment's whole view; loadUrl needs that view, so call
 * it only after onCreateView.
 */
package no.amedia.newsapp.webpage

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView

/** A web page. */
class WebPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = WebView(activity)

    fun loadUrl(url: String) = (view as WebView).loadUrl(url)
}
