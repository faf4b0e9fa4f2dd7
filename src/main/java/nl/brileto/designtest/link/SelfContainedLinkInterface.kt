package nl.brileto.designtest.link

import nl.brileto.designtest.ActionHandler

/** A link type that carries its own action; ActionHandler runs it for types it has no branch for. */
interface SelfContainedLinkInterface {
    fun run(dep: ActionHandler.DepInjection)
}
