/*
 * Shows a title and a subtitle on a secondary LCD through the "sublcd" system service, in two
 * bands at y 15 and y 39, each 24 high. register must run first; until then manager is null and
 * every draw call does nothing. showTitle remembers the last strings and redraws only the band
 * whose text changed, and unregister clears both bands.
 */
package app.attachment

import android.content.Context
import android.os.SublcdManager

class SublcdDisplay {

    private var manager: SublcdManager? = null
    private var title: String?=null
    private var subtitle : String?=null

    /**
     * Both fields start as null, so the first call draws both bands.
     */
    fun showTitle(context: Context, newTitle: String, newSubtitle: String) {
        FileLogger.info("LcdScreen", "title: $newTitle, subtitle: $newSubtitle")
        if(title!= newTitle) {
            title = newTitle
            drawText(context, newTitle, 15, 24)
        }
        if( subtitle!= newSubtitle) {
            subtitle = newSubtitle
            drawText(context, newSubtitle, 39, 24)
        }
    }

    fun drawText(context: Context, text: String,y:Int,h:Int) {
            manager?.clearArea(context, 0, y, 128, h, true)
            manager?.hideStatus(context, false)
            // For example, a 30-character text whose first space from index 15 on is at index 18
            // splits there; with no space between 15 and 20, it splits at 15. The second line is
            // trimmed and cut to 18 characters plus an ellipsis.
            if (text.length > 25) {
                // Long text is split into two lines, preferably at a space
                var splitIndex = 15
                val spaceIndex = text.indexOf(' ', splitIndex)
                if (spaceIndex <= 20 && spaceIndex >= 0) {
                    splitIndex = spaceIndex
                }
                val firstLine = text.substring(0, splitIndex)
                val rest = text.substring(splitIndex)
                var secondLine = rest.trim()
                if (secondLine.length > 18) {
                    secondLine = secondLine.substring(0, 18).trim() + "\u2026"
                }
                manager?.drawText(context, 0, y, 128, h / 2, 14, firstLine, 0xffffff, 1,0)
                manager?.drawText(context, 0, y + h / 2, 128, h / 2, 14, secondLine, 0xffffff, 1,0)
            } else {
                manager?.drawText(context, 0, y, 128, h, 18, text, 0xffffff, 1,1)
            }
    }

    fun register(context: Context) {
        this.manager = context.getSystemService("sublcd") as SublcdManager
        this.manager!!.registerEvent(context)
    }


    /**
     * Clears from y 15 with height 49, which covers both bands (15+24+24 = 63); any exception is
     * swallowed.
     */
    fun unregister(context: Context) {
        try {
            this.manager?.clearArea(context, 0, 15, 128, 49, true)
            this.manager?.unregisterEvent(context)
        }catch (e:Exception){

        }
    }
}
