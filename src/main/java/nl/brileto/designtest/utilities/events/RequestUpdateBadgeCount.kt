/*
 * Event class with no fields; only its type carries meaning.
 */
package nl.brileto.designtest.utilities.events

class RequestUpdateBadgeCount
