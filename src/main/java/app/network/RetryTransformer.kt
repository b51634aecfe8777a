/*
 * As an ObservableTransformer it plugs into Observable.compose. Inside retryWhen it pairs each
 * upstream error with an attempt number, and the policy is rebuilt for each subscriber.
 */
package app.network

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Resubscribes after a network failure (an IOException, such as a refused connection or a
 * timeout), at most retryCount times, waiting timeoutMillis before each try. Server answers, such
 * as an ApiException, are passed on at once.
 */
class RetryTransformer<T>(private val timeoutMillis: Int = 1000, private val retryCount: Int = 3) :
    ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        // The range holds one number more than retryCount, so the last pairing always has attempt
        // > retryCount and is rethrown. With retryCount 3, errors 1 to 3 each wait and
        // resubscribe, and the fourth ends the stream. With retryCount 0, the first IOException is
        // rethrown at once. The attempt value itself is unused: flatMap only waits, and the
        // timer's emission triggers the resubscribe.
        return upstream.retryWhen { errors ->
            errors.zipWith(Observable.range(1, retryCount + 1), { error: Throwable, attempt: Int ->
                if (error !is IOException || attempt > retryCount) throw error
                attempt
            }).flatMap { Observable.timer(timeoutMillis.toLong(), TimeUnit.MILLISECONDS) }
        }
    }
}
