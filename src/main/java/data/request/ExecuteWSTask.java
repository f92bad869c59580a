package data.request;

import android.os.AsyncTask;

import net.request.BaseRequest;

/**
 * Runs a box request in the background, for callers that do not need its result.
 */
public class ExecuteWSTask<T> extends AsyncTask<Void, Void, T> {

    private final BaseRequest<T> request;

    public ExecuteWSTask(BaseRequest<T> request) {
        this.request = request;
    }

    @Override
    protected T doInBackground(Void... voids) {
        request.execute();
        return request.getResults();
    }
}
