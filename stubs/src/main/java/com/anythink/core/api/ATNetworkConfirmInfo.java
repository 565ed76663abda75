// Stand-in for the Taku (TopOn) mediation SDK: download-confirm details (the placeholder never asks).
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
