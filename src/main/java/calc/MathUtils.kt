package calc

object MathUtils {
    /** a / b cut toward zero; 0 when b is 0. */
    fun divide(a: Long, b: Long): Long = if (b == 0L) 0L else a / b
}
