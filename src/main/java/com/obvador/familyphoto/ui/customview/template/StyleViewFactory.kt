package com.obvador.familyphoto.ui.customview.template
