// Stand-in for RxJava's Consumer.
package functions;

public interface Consumer<T> {

    void accept(T t) throws Exception;
}
