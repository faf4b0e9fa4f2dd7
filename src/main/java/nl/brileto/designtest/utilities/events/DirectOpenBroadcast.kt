package nl.brileto.designtest.utilities.events

import nl.brileto.designtest.structure.Link

/** Opens [link] on the page in front. */
data class DirectOpenBroadcast(val link: Link)
