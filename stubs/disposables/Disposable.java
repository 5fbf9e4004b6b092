// Stand-in for RxJava's Disposable: a subscription that can be cancelled.
package disposables;

public interface Disposable {

    void dispose();
}
