package app.scanner.core.callback;

import com.alvizo.cropdemo.fragment.Document2Fragment;

import common.task.flow.gate.manager.TaskCallback;

import java.util.concurrent.Executors;

/** Opens the page editor at a page once the ad gate lets it. */
public class OpenEditImageCallback implements TaskCallback {
    private final Document2Fragment fragment;
    private final int position;

    public OpenEditImageCallback(Document2Fragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onFinish() {
        new Document2Fragment.OpenEditImageTask(fragment, position).executeOnExecutor(Executors.newCachedThreadPool());
    }
}
