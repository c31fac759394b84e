// Replacement for the maker's submittable page contract: whether a page can submit, and its submit.
package com.shared.base.feedback.api.submit;

public interface Submittable {

    boolean isCanSubmit();

    void onSubmit();
}
