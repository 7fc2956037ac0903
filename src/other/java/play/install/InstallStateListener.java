package play.install;

import com.google.android.play.core.install.InstallState;

import listener.StateListener;

/**
 * Listener for install state updates.
 */
public interface InstallStateListener extends StateListener<InstallState> {}
