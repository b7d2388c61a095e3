package model

/**
 * A check the checker screens run: evaluate() answers it (null when it can't tell).
 */
interface CheckEvaluator {
    fun evaluate(): Boolean?

    fun isMatched(): Boolean? = evaluate()
}
