// Stand-in for the outside chemistry library (no registry serves it): runs a standardizer configuration on many threads.
package beldetia.standardizer.concurrent;

import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.struc.Molecule;

import com.beldetia.util.concurrent.CloseableIterator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Standardizes molecules on a pool of threads.
 */
public final class StandardizerRunner {

    private StandardizerRunner() {
    }

    /**
     * Returns an iterator of one result per input molecule, in input order. The input is read on the caller's
     * thread, so its exceptions reach the caller; each worker thread runs its own copies of the actions.
     * @param input the molecules
     * @param configuration the actions to run
     * @param threadCount the number of worker threads
     * @param reportPropertyName the property of the standardized molecule that receives the names of the applied
     *        actions when saveChangeList is true
     * @param saveChangeList whether to write that property
     * @return the results; close it to stop the workers
     */
    public static CloseableIterator<StandardizerResult> closeableResultIterator(final Iterator<Molecule> input,
            final StandardizerConfiguration configuration, final int threadCount, final String reportPropertyName,
            final boolean saveChangeList) {
        final List<StandardizerAction> actions = new ArrayList<>(configuration.getActions());
        final ThreadLocal<List<StandardizerAction>> copies = ThreadLocal.withInitial(() -> {
            final List<StandardizerAction> list = new ArrayList<>();
            for (StandardizerAction action : actions) {
                list.add(action.cloneItem());
            }
            return list;
        });
        final int threads = Math.max(1, threadCount);
        final ExecutorService executor = Executors.newFixedThreadPool(threads, r -> {
            final Thread thread = new Thread(r, "StandardizerRunner");
            thread.setDaemon(true);
            return thread;
        });
        return new CloseableIterator<StandardizerResult>() {

            private final ArrayDeque<Future<StandardizerResult>> pending = new ArrayDeque<>();
            private RuntimeException failure = null;

            @Override
            public boolean hasNext() {
                try {
                    while (failure == null && pending.size() < 2 * threads && !executor.isShutdown()
                            && input.hasNext()) {
                        final Molecule original = input.next();
                        pending.add(executor.submit(() -> standardize(original, actions, copies.get(),
                                saveChangeList ? reportPropertyName : null)));
                    }
                } catch (RuntimeException e) {
                    failure = e;
                }
                // The results of the molecules read before a failing input come first; then the failure.
                if (pending.isEmpty() && failure != null) {
                    final RuntimeException e = failure;
                    failure = null;
                    throw e;
                }
                return !pending.isEmpty();
            }

            @Override
            public StandardizerResult next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("No more results.");
                }
                try {
                    return pending.poll().get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                } catch (ExecutionException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }

            @Override
            public void close() {
                executor.shutdownNow();
                pending.clear();
            }
        };
    }

    private static StandardizerResult standardize(final Molecule original, final List<StandardizerAction> actions,
            final List<StandardizerAction> copies, final String reportPropertyName) {
        final Molecule standardized = original.clone();
        final List<StandardizerAction> applied = new ArrayList<>();
        Exception exception = null;
        try {
            for (int i = 0; i < copies.size(); i++) {
                if (copies.get(i).standardize(standardized)) {
                    applied.add(actions.get(i));
                }
            }
        } catch (Exception e) {
            exception = e;
        }
        if (reportPropertyName != null) {
            final StringBuilder names = new StringBuilder();
            for (StandardizerAction action : applied) {
                names.append(names.length() > 0 ? ", " : "")
                        .append(action.getID() != null ? action.getID() : action.getDescriptor().getName());
            }
            standardized.setProperty(reportPropertyName, names.toString());
        }
        return new StandardizerResult(standardized, applied, exception);
    }
}
