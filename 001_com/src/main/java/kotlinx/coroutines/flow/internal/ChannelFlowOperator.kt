/*
 * Base class for flow operators that wrap an upstream flow and emit through a subclass's
 * flowCollect. collect chooses between three paths. If capacity is OPTIONAL_CHANNEL and merging
 * the operator's context changes nothing, it collects directly. If only non-interceptor elements
 * change, it collects in the new context without dispatching. Otherwise it falls back to
 * ChannelFlow's channel-based collect, which calls produceImpl, and produceImpl feeds the channel
 * through a SendingCollector.
 */
package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
public abstract class ChannelFlowOperator<S, T>(
    @JvmField public val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Called on every path, each time with the collector suited to that path.
     */
    public abstract suspend fun flowCollect(collector: FlowCollector<T>)

    /* flow collection */

    override suspend fun collect(collector: FlowCollector<T>) {
        // Optimizations for fast-path when channel creation is unnecessary
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            // The operator's context elements override the caller's. If the merged result equals
            // the caller's context, nothing needs switching.
            val otherContext = coroutineContext + context // compute the other context
            if (otherContext == coroutineContext) return flowCollect(collector)
            // An equal interceptor means the same dispatcher, so the context can be switched in
            // place without a dispatch.
            if (otherContext[ContinuationInterceptor] == coroutineContext[ContinuationInterceptor])
                return collectWithContextUndispatched(collector, otherContext)
        }
        // slow-path -- use channel
        super.collect(collector)
    }

    // Slow path when must copy + create channel
    override suspend fun produceImpl(scope: ProducerScope<T>) = flowCollect(SendingCollector(scope))

    // Optimized path for the known dispatcher
    public suspend fun collectWithContextUndispatched(
        collector: FlowCollector<T>,
        newContext: CoroutineContext
    ) {
        // atomic or cancellable undispatched collect
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(coroutineContext)) {
            // flowCollect runs in newContext and emits through it, which is the original collector
            // wrapped with the caller's coroutineContext.
            flowCollect(it)
        }
    }

    /**
     * Prints the upstream flow, then ChannelFlow's own description.
     */
    override fun toString(): String = "$flow -> ${super.toString()}"
}
