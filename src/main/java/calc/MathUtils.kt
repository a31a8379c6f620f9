package calc

object MathUtils {
    /** a / b cut toward zero. */
    fun divide(a: Long, b: Long): Long = a / b
}
