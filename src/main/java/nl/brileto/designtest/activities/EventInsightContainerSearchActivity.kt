/*
 * A search screen for container apps with a floating search bar over a two-column grid of results.
 * Each query change asks the ContainerAppData singleton for matching apps. Results come back
 * through a success/fail callback. They are posted to the search view before the grid adapter is
 * updated or an error toast is shown. Tapping a result hides the keyboard, closes this screen and
 * opens the chosen app. The bar's home action also hides the keyboard and closes the screen.
 */
package nl.brileto.designtest.activities

import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.arlib.floatingsearchview.FloatingSearchView
import com.arlib.floatingsearchview.util.view.SearchInputView
import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.loginfragments.EventInsightContainerFragment
import nl.brileto.designtest.utilities.ContainerAppData
import nl.brileto.designtest.utilities.LoginFunctions

class EventInsightContainerSearchActivity : BaseActivity(){



    /**
     * Adds a single "Search" item, always shown as an action with the platform search icon, then
     * defers to the superclass for the return value.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add("Search")?.apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(android.R.drawable.ic_menu_search)
        }
        return super.onCreateOptionsMenu(menu)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ei_container_page_search)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val data = ContainerAppData.getInstance()

        recyclerView.layoutManager = GridLayoutManager(this, 2)
        // The click callback finishes this activity before ContainerAppData.openApp runs, using
        // this activity as the context and the clicked app as the target.
        val adapter = EventInsightContainerFragment.EventAdapter{
            hideKeyboard()
            finish()
            ContainerAppData.openApp(this, it)
        }
        recyclerView.adapter = adapter
        val searchView = findViewById<FloatingSearchView>(R.id.floating_search_view)

        // The cast fails with a ClassCastException if search_bar_text inside the
        // FloatingSearchView is not a SearchInputView.
        val searchInput = searchView.findViewById<View>(R.id.search_bar_text) as SearchInputView

        // Focus goes to the text input straight away so the user can type without tapping the bar
        // first.
        searchInput.requestFocus()

        findViewById<FloatingSearchView>(R.id.floating_search_view).setOnHomeActionClickListener {
            hideKeyboard()
            finish()
        }


        // Every change to the query, including clearing it, starts a new search. Results are
        // applied in whatever order their callbacks arrive.
        findViewById<FloatingSearchView>(R.id.floating_search_view).setOnQueryChangeListener { oldQuery, newQuery ->
            data.getSearchResult(newQuery, object : ContainerAppData.Result<List<ContainerAppData.App>> {
                override fun success(done: List<ContainerAppData.App>) {
                    // Posting to the view queues the update on the UI thread, so the adapter and
                    // toast are touched there whichever thread invokes the callback.
                    findViewById<FloatingSearchView>(R.id.floating_search_view).post {
                        adapter.update(done)
                    }
                }

                override fun fail(error: Throwable) {
                    findViewById<FloatingSearchView>(R.id.floating_search_view).post {
                        Toast.makeText(this@EventInsightContainerSearchActivity, error.message, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    /**
     * Reads the username and password fields, stores the username in the given preferences, then
     * starts LoginFunctions.performLogin with both values.
     */
    private fun login(sharedPreferences : SharedPreferences) {
        val username = findViewById<EditText>(R.id.username).text.toString()
        val password = findViewById<EditText>(R.id.password).text.toString()
        sharedPreferences.edit().putString("username", username).apply()
        LoginFunctions.performLogin(this, username, password)
    }
}
