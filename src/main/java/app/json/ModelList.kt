package app.json

/**
 * The list form of JSON arrays of models.
 */
class ModelList<T> : ArrayList<T>()
