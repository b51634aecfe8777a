/*
 * Has no fields, so an instance carries only its type as a signal.
 */
package app.model

class PayViewClosedEvent
