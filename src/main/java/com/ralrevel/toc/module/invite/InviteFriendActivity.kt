/*
 * Lists the phone's contacts, once READ_CONTACTS is granted, for an invite screen. readContacts
 * queries the phone-number rows sorted by display name and merges rows that share a name into one
 * InviteContact with a list of distinct numbers. It also gives each contact an index key from the
 * first letter of its name. The list and the incoming "task_score" (default 0) go to
 * InviteContactsActivity.
 */
package com.ralrevel.toc.module.invite

import android.Manifest
import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import com.branerio.permission.PermissionRequest
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.invite.InviteContact

/**
 * "Invite friends": after the contacts permission, reads the phone's contacts and opens
 * InviteContactsActivity to pick whom to invite (passing on "task_score", the points per invite).
 */
class InviteFriendActivity : NewBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_invite_friend

    override fun initData() {
        findViewById<View>(R.id.tv_invite_back)?.setOnClickListener { finish() }
        findViewById<View>(R.id.btn_invite_contacts)?.setOnClickListener {
            // The activity starts only from the grant callback, so the contacts are read after
            // permission is given.
            PermissionRequest.with(this, Manifest.permission.READ_CONTACTS).request {
                startActivity(
                    Intent(this, InviteContactsActivity::class.java)
                        .putParcelableArrayListExtra("contact_list", readContacts())
                        .putExtra("task_score", intent.getIntExtra("task_score", 0))
                )
            }
        }
    }

    /** The contacts with their numbers, grouped by the first letter of the name ("#" if none). */
    private fun readContacts(): ArrayList<InviteContact> {
        // A LinkedHashMap keeps the query's display-name order while letting rows with the same
        // name be merged.
        val byName = LinkedHashMap<String, InviteContact>()
        // A null cursor skips the loop, and an empty list is passed on.
        contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows with no name or no number are skipped.
                val name = cursor.getString(0) ?: continue
                // Spaces are removed, so "138 0000 0000" and "13800000000" count as one number.
                val number = cursor.getString(1)?.replace(" ", "") ?: continue
                // Two rows for "Anna" with different numbers give one contact holding both
                // numbers.
                val contact = byName.getOrPut(name) {
                    InviteContact().apply {
                        setName(name)
                        telList = ArrayList()
                        // For example, "anna" gets key "A", while a name starting with a digit or
                        // a non-Latin letter gets "#".
                        key = name.first().uppercaseChar().let { if (it in 'A'..'Z') it.toString() else "#" }
                    }
                }
                // A number already on the contact is not added again.
                if (!contact.telList.contains(number)) contact.telList.add(number)
            }
        }
        return ArrayList(byName.values)
    }
}
