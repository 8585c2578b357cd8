/*
 * Shows the bookshelf fragment as the whole content of a bare activity.
 */
package com.belmenia.app.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belmenia.app.ui.fragment.BookshelfFragment

/** "My favourites": hosts the bookshelf. */
class BookshelfActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, when the fragment manager restores the existing fragment, so no
        // duplicate is stacked.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, BookshelfFragment()).commit()
        }
    }
}
