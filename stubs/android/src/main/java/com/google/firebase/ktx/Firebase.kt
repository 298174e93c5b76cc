// Stand-in for Firebase's Kotlin extensions (com.google.firebase.ktx), which no registry reachable
// here serves: only the members this app calls. This file: the Firebase object that the
// extension properties hang on.
package com.google.firebase.ktx

/** The receiver of the Firebase.* extension properties, such as Firebase.dynamicLinks. */
object Firebase
