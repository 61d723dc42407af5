// Stand-in for Cling (org.fourthline.cling), not served here: a response received over the network. With no
// network here none is ever received, so the failure callbacks are given none (null).
package org.fourthline.cling.model.message;

public class UpnpResponse {
}
