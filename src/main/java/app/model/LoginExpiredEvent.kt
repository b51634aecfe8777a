package app.model

/**
 * Posted when the server answers that the login token is no longer valid (codes 1112 and 1113).
 */
class LoginExpiredEvent
