// Stand-in for RxJava's CompositeDisposable; c() (a shrunk name) disposes all it holds.
package disposables;

import java.util.ArrayList;
import java.util.List;

public class CompositeDisposable {

    private final List<Disposable> mDisposables = new ArrayList<>();

    public void add(Disposable disposable) {
        mDisposables.add(disposable);
    }

    public void c() {
        for (Disposable disposable : mDisposables) {
            disposable.dispose();
        }
        mDisposables.clear();
    }
}
