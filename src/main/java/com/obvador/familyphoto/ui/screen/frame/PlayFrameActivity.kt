package com.obvador.familyphoto.ui.screen.frame

import androidx.appcompat.app.AppCompatActivity

/** The frame editor: opened with key_bundle_frame {key_frame, is_favorite_frame, category_frame}. */
class PlayFrameActivity : AppCompatActivity()
