package app.bitmap.items.model

/** The template that an editor canvas shows; PhotoEditViewModel keeps it as frameItem. */
class TemplateView
