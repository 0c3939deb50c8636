package su.obvaza.viewstate.impl.longresuest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Runnable that runs in another thread with the request attributes of the thread that created it,
 * so that request- and session-scoped beans stay reachable there.
 */
public abstract class RequestAwareRunnable implements Runnable {

    private final RequestAttributes requestAttributes;
    private final Thread creatorThread;

    protected RequestAwareRunnable() {
        this.requestAttributes = RequestContextHolder.getRequestAttributes();
        this.creatorThread = Thread.currentThread();
    }

    @Override
    public void run() {
        try {
            RequestContextHolder.setRequestAttributes(requestAttributes);
            onRun();
        } finally {
            if (Thread.currentThread() != creatorThread) {
                RequestContextHolder.resetRequestAttributes();
            }
        }
    }

    protected abstract void onRun();
}
