package app.agreement;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in the consent text. The popup's links override onClick to open their own documents;
 * the base click does nothing, and ClickableSpan draws the link underlined in the link colour.
 */
public class AgreementLinkSpan extends ClickableSpan {
    public AgreementLinkSpan(String content, Context context) {}

    @Override
    public void onClick(View widget) {}
}
