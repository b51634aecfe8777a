/*
 * Holds a mutable flag that tells whether an operation succeeded.
 */
package app.model

class OperationResult (var isSuccessed:Boolean)
