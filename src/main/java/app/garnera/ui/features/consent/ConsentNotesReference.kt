package app.garnera.ui.features.consent

import kotlin.jvm.internal.FunctionReferenceImpl

private class ConsentNotesReference(viewModel: Any) : FunctionReferenceImpl(
    1, viewModel, ConsentViewModel::class.java, "setNotes", "setNotes(Ljava/lang/String;)V", 0,
),
    Function1<String, Unit> {
    override fun invoke(p1: String) {
        ((receiver as ConsentViewModel)).setNotes(p1)
    }
}
