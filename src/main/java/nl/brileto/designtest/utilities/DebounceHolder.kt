/*
 * Debounces values pushed through onNext and hands only the last value of each burst to a callback
 * on the Android main thread, after a quiet period of time in unit. subscribe disposes any earlier
 * subscription first, so only one callback is active at a time. Values sent before subscribe are
 * lost, because the subject keeps none.
 */
package nl.brileto.designtest.utilities

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class DebounceHolder<T>(val time: Int, val unit: TimeUnit) {
    var dispose: List<Disposable> = listOf()

    private val subject: PublishSubject<T> = PublishSubject.create()

    fun subscribe(subscribed: (T) -> Unit) {
        dispose.forEach { it.dispose() }
        dispose = listOf()
        dispose += subject
                .subscribeOn(Schedulers.newThread())
                .debounce(time.toLong(), unit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { subscribed(it) }
    }

    fun onNext(data: T) {
        subject.onNext(data)
    }
}
