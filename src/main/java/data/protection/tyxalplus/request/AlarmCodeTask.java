package data.protection.tyxalplus.request;

import android.os.AsyncTask;

import net.request.BaseRequest;

/**
 * A Tyxal+ alarm panel's request made with a keypad code, run off the main thread: its answer,
 * or none when the task was cancelled or the panel gave nothing.
 */
abstract class AlarmCodeTask<T> extends AsyncTask<Void, Void, T> {

    protected final String deviceKey;
    protected final String accessCode;

    AlarmCodeTask(String deviceKey, String accessCode) {
        this.deviceKey = deviceKey;
        this.accessCode = accessCode;
    }

    protected abstract BaseRequest<T> request();

    protected abstract void onAnswer(T answer);

    protected abstract void onNoAnswer();

    @Override
    protected T doInBackground(Void... voids) {
        BaseRequest<T> request = request();
        request.execute();
        return request.getResults();
    }

    @Override
    protected void onPostExecute(T answer) {
        if (answer != null) {
            onAnswer(answer);
        } else {
            onNoAnswer();
        }
    }

    @Override
    protected void onCancelled() {
        onNoAnswer();
    }
}
