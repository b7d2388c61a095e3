package app.collections

import app.params.KeyParam

/**
 * The parameters of one backend request.
 */
class ParamList : ArrayList<KeyParam>()
