package com.ly.mybatis.mapperservice.model;

import java.util.function.Supplier;

/**
 * Stand-in for the maker's mapper-service library (com.ly.mybatis.mapperservice), which no registry
 * serves: the value of a call, or nothing where the call failed or found nothing.
 */
public class Result<T> {

    private final T value;

    private final RuntimeException error;

    private Result(T value, RuntimeException error) {
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> of(T value) {
        return new Result<>(value, null);
    }

    public static <T> Result<T> fail(RuntimeException error) {
        return new Result<>(null, error);
    }

    public boolean isSuccess() {
        return value != null;
    }

    /**
     * The value, or the supplied exception where there is none; the failure's own cause rides along as
     * a suppressed exception.
     */
    public <X extends Throwable> T getOrException(Supplier<X> exception) throws X {
        if (value != null) {
            return value;
        }
        X x = exception.get();
        if (error != null) {
            x.addSuppressed(error);
        }
        throw x;
    }
}
