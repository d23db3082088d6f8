package app.garnera.ui.features.consent

import kotlin.jvm.internal.FunctionReferenceImpl

private class FinalCheckReference(viewModel: Any) : FunctionReferenceImpl(
    1, viewModel, ConsentViewModel::class.java, "setFinalCheck", "setFinalCheck(Z)V", 0,
),
    Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        ((receiver as ConsentViewModel)).setFinalCheck(p1)
    }
}
