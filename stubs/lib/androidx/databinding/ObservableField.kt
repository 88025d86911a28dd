// Stand-in for androidx.databinding's ObservableField: its runtime is an AAR that Maven can't use.
package androidx.databinding

class ObservableField<T>(private var value: T) : Observable {
    private val callbacks = mutableListOf<Observable.OnPropertyChangedCallback>()

    fun get(): T = value

    // Tells the callbacks only when the value changes.
    fun set(value: T) {
        // Compares by equals; the library compares references, so it notifies on equal copies.
        if (value == this.value) return
        this.value = value
        callbacks.toList().forEach { it.onPropertyChanged(this, 0) }
    }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks += callback
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks -= callback
    }
}
