/*
 * Defines the closed set of events MainActivity reacts to. Because the class is sealed, every
 * subtype lives here, and MainActivity treats ShareRatingPrompt apart from all the others.
 */
package com.obvador.familyphoto.ui.screen

import com.obvador.familyphoto.base.BaseState

sealed class MainEvent : BaseState()

/** A picture was saved and shared: the moment to ask for a rating. */
class ShareRatingPrompt : MainEvent()

/** After a save the rating stage rules out the prompt: the default share screen. */
class ShareDefaultScreen : MainEvent()

/** After a save, no rating prompt now. */
class ShareFallbackScreen : MainEvent()

/** After a save, the first rating prompt is due. */
class ShareFirstRatingPrompt : MainEvent()
