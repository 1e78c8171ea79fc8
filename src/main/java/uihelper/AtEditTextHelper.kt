package uihelper

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.netease.android.cloudgame.db.model.Contact
import contact.ContactItem

/**
 * @-mentions in a chat input: typing "@" asks the listener for a member; insertMention puts the
 * member's "@nick " text at the cursor (in place of that "@"). A mention counts while its text is
 * still in the input.
 */
class AtEditTextHelper(private val editText: EditText, private val listener: AtEditTextListener) {
    private val mentions = ArrayList<Pair<String, Contact>>()
    private var typedAtIndex = -1

    init {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && count == 1 && s[start] == '@') {
                    typedAtIndex = start
                    listener.onAtRequested()
                }
            }

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                mentions.removeAll { !text.contains(it.first) }
            }
        })
    }

    fun insertMention(text: String, member: Contact) {
        val editable = editText.text
        var start = editText.selectionStart.coerceAtLeast(0)
        if (typedAtIndex >= 0 && typedAtIndex == start - 1 && editable[typedAtIndex] == '@') {
            start = typedAtIndex
        }
        typedAtIndex = -1
        mentions.add(text to member)
        editable.replace(start, editText.selectionStart.coerceAtLeast(start), text)
    }

    fun getAtCount(): Int = mentions.size

    fun getAtAccounts(): List<ContactItem<Contact>> = mentions.map { ContactItem(it.second) }
}
