/*
 * Copies named SharedPreferences files into MMKV once each and hands out MMKV-backed
 * SharedPreferences. The names already copied are kept as a string set under a fixed key in a
 * separate multi-process MMKV instance. That set is read before migration and written back after
 * it.
 */
package com.ralrevel.basic_utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.tencent.mmkv.MMKV

object MmkvMigrator {
  private const val MMKV_ID = "mmkv_tag"
  private const val MIGRATED_KEY = "mmkv_migrated_tag"
  /**
   * 获取已经migrated的name集合
   */
  @VisibleForTesting
  fun getMigratedNames(): Set<String> {
    val mmkv = MMKV.mmkvWithID(MMKV_ID, MMKV.MULTI_PROCESS_MODE)

    val migratedNames = mmkv?.getStringSet(MIGRATED_KEY, HashSet())
    return migratedNames ?: HashSet()
  }


  fun getPreferences(context: Context, name: String, mode: Int): SharedPreferences {
    // Falls back to the platform SharedPreferences when MMKV returns null for this ID.
    return MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE) ?: context.getSharedPreferences(name, mode)
  }
  // 保存已经migrated的name集合
  @VisibleForTesting
  fun saveMigratedNames(migratedNames: Set<String>) {
    val mmkv = MMKV.mmkvWithID(MMKV_ID, MMKV.MULTI_PROCESS_MODE)

    mmkv?.encode(MIGRATED_KEY, migratedNames)
  }
  // 把尚未迁移的SharedPreferences导入MMKV，并记录已迁移的name
  fun migrateSharedPreferences(application: Context, vararg sharedPreferences: NamedValue) {
    val root = MMKV.initialize(application)
    // Locking on the context keeps two migrations in this process from interleaving their read and
    // write of the migrated set.
    synchronized(application) {
      Log.d("mmkv", "mmkv root: $root")

      val migratedNames = getMigratedNames() as HashSet<String>
       // A name already in the set is skipped, so each file is imported at most once. A name whose
       // MMKV instance cannot be opened is not recorded and is tried again next call.
       sharedPreferences.forEach { NamedValue ->
        if (!migratedNames.contains(NamedValue.name)) {
          val mmkv = MMKV.mmkvWithID(NamedValue.name, MMKV.MULTI_PROCESS_MODE) ?: return@forEach
          mmkv.importFromSharedPreferences(application.getSharedPreferences(NamedValue.name, NamedValue.value))
          migratedNames.add(NamedValue.name)
        }
      }
      saveMigratedNames(migratedNames)
    }
  }
}
