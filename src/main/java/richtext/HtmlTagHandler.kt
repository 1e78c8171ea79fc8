package richtext

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * Lists in HTML text that Html leaves out: each `<li>` starts a line with a bullet, and a list
 * ends with a line break.
 */
class HtmlTagHandler : Html.TagHandler {
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
        when (tag.lowercase()) {
            "li" -> if (opening) {
                if (output.isNotEmpty() && output[output.length - 1] != '\n') output.append('\n')
                output.append("• ")
            }
            "ul", "ol" -> if (!opening && output.isNotEmpty() && output[output.length - 1] != '\n') output.append('\n')
        }
    }
}
