/*
 * Submits a Callable and returns a Future for its result.
 */
package app.velbetia;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface TaskSubmitter {
    <T> Future<T> submit(Callable<T> task);
}
