package nl.brileto.designtest.chat.models

import nl.brileto.designtest.eiwidgets.EIChatOverviewWidget.ChatThreadItem
import nl.brileto.designtest.utilities.Try

/** The thread list, as [ChatOverviewDataThread] posts it (sticky) to the overview widgets. */
class ChatOverviewDataHolder(val contents: Try<List<ChatThreadItem>>)
