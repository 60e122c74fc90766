/*
 * Runs the KML parse as an AsyncTask: execute hands the path to doInBackground, and onPostExecute
 * passes the result to the listener.
 */
package com.prirorix.mobile.map;

import android.os.AsyncTask;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Parses the KML file at the path given to execute into a DOM document, off the UI thread. The
 * listener gets the document on the UI thread, or null when the file can't be read or parsed.
 */
public class abrirPath extends AsyncTask<String, Void, Document> {

    private Callback callback;

    /**
     * Must be set before the task finishes, because onPostExecute calls the listener without a
     * null check.
     */
    public void setListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Document doInBackground(String... rutas) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespaces are not processed, so element names keep any prefix exactly as written in
            // the file.
            factory.setNamespaceAware(false);
            // Only the first path is read; any further paths are ignored.
            return factory.newDocumentBuilder().parse(new File(rutas[0]));
        } catch (Exception e) {
            // Every failure, whether the file is missing or the XML is malformed, ends up as the
            // same null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Document document) {
        callback.onComplete(document);
    }

    public interface Callback {
        void onComplete(Document document);
    }
}
