/*
 * Blanks only the menu subtitle when the other user's lookup fails, keeping the title and other
 * menu fields as they were.
 */
package nl.brileto.designtest.activities

import nl.brileto.designtest.MenuController

class UpdateTitleFailureHandler(private val menuController: MenuController) : (Throwable) -> Unit
{
    override fun invoke(throwable: Throwable)
    {
        menuController.update(menuController.current.copy(subTitle = ""))
    }
}
