package core;

/** Kind of a crash, as recorded and reported. */
public enum ExceptionType {
    JAVA(1);

    private final int value;

    ExceptionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
