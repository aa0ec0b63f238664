/*
 * Runs a suspend block as a coroutine whose receiver and completion are both this object. The
 * constructor builds the block's continuation, and onStart intercepts it and resumes it with Unit.
 */
package app.coroutines;

public final class ScopedCoroutine extends BaseCoroutine {
    public final continuation.SuspendContinuation context;

    public ScopedCoroutine(continuation.ExecutionContext parentContext, functions.BinaryFunction block) {
        super(parentContext, false);
        this.context = ((lambdas.SuspendBlock) block).create(this, this);
    }

    @Override
    public final void onStart() {
        try {
            continuation.SuspendContinuation intercepted = runtime.RuntimeSupport.intercepted(this.context);
            dispatch.Resumption.resumeCancellable(units.UnitValue.INSTANCE, intercepted);
        } catch (Throwable failure) {
            // If interception or dispatch throws, this coroutine is first completed with that
            // failure, and then the throwable propagates to whoever called onStart.
            resumeWith(work.WorkQueue.failureOf(failure));
            throw failure;
        }
    }
}
