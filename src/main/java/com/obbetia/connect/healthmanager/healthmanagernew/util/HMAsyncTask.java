/*
 * Generic AsyncTask base: its callbacks only call the superclass and doInBackground returns null.
 * isRunning is a public flag that this class never sets.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.os.AsyncTask;

public class HMAsyncTask <A,B,C> extends AsyncTask<A, B, C> {

    public boolean isRunning;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected C doInBackground(A... strings) {
        return null;
    }

    @Override
    protected void onProgressUpdate(B... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(C s) {
        super.onPostExecute(s);
    }

}
