/*
 * Replaces only the menu title with the given name, copying the current menu state so its other
 * fields, such as the subtitle, are kept.
 */
package nl.brileto.designtest.activities

import nl.brileto.designtest.MenuController

class ChatScreenActivityUpdateTitleClosure(private val menuController: MenuController) : (String, String?) -> Unit
{
    override fun invoke(name: String, image: String?)
    {
        menuController.update(menuController.current.copy(title = name))
    }
}
