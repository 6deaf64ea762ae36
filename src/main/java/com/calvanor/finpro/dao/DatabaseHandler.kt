/*
 * Opens the SQLite database FPF at schema version 5 and runs generic create, insert, read and
 * delete operations driven by BaseContract column lists. createTable builds DDL from a contract's
 * columns. insert, readData and the delete methods map ContractData names and values to SQL, and
 * each opens a database handle and closes it before returning.
 */
package com.calvanor.finpro.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

 val DATEBASE_NAME = "FPF"

 class DatabaseHandler(var context: Context) : SQLiteOpenHelper(context, DATEBASE_NAME,null,5) {
    override fun onCreate(db: SQLiteDatabase?) {
        createTable(DtoUser(), db)
        createTable(DtoOrder(), db)
    }

    fun createTable(contract: BaseContract, db: SQLiteDatabase?) {
        // For DtoOrder this builds CREATE TABLE tblOrder (customerCode VARCHAR(50),productCode
        // VARCHAR(50),qty DECIMAL(16,6),intiailId INT).
        var query = "CREATE TABLE ${contract.tableName} ("
        var comma = ""
        contract.getAllColumns().forEach { f ->
            query += "$comma${f.Column_Name} ${f.Column_Type}"
            comma = ","
        }
        query += ")"

        try {
            db?.execSQL(query)
        } catch (e: Exception) {
            // table already exists: drop it and create it again
            db?.execSQL("DROP TABLE ${contract.tableName}")
            db?.execSQL(query)
        }
    }

    /**
     * Runs when the stored version is below 5; because both tables already exist, createTable's
     * fallback drops and recreates them, so their rows are lost.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

        createTable(DtoUser(), db)
        createTable(DtoOrder(), db)

    }



    fun insert(dto: BaseContract): Boolean {
        val db = this.writableDatabase
        val cv = ContentValues()

        // Every column is put as a String, whatever its declared type.
        dto.getAllColumns().forEach {
            cv.put(it.Column_Name, it.value)
        }

        val result = db.insert(dto.tableName, null, cv)
        db.close()
        // SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
        return result != -1L
    }

    fun readData(dto: BaseContract): List<BaseContract> {
        return readData(dto, null)
    }

    fun readData(dto: BaseContract, field: ContractData?): List<BaseContract> {
        return readData(dto, field, null)

    }

    /**
     * Builds SELECT * with up to two equality filters bound as arguments, and field2 is used only
     * when field is non-null. Each row becomes a fresh instance from dto.getNew(), with every
     * column's value read from the cursor by name.
     */
    fun readData(dto: BaseContract, field: ContractData?, field2: ContractData?): List<BaseContract> {
        val list = ArrayList<BaseContract>()
        val db = this.readableDatabase
        var query: String = "SELECT * FROM ${dto.tableName}"
        var selectionArgs: Array<String>? = null

        if (field != null) {
            query += " WHERE ${field.Column_Name}=?"
            selectionArgs = Array(1, { field.value })

            if (field2 != null) {
                query += " AND ${field2.Column_Name}=?"
                selectionArgs = arrayOf(field.value, field2.value)
            }

        }

        val result = db.rawQuery(query, selectionArgs)

        if (result.moveToFirst()) {
            do {
                val child = dto.getNew()
                child.getAllColumns().forEach {
                    val string = result.getString(result.getColumnIndex(it.Column_Name))
                    it.value = string
                }
                list.add(child)
            } while (result.moveToNext())
        }
        result.close()
        db.close()
        return list
    }

    fun deleteData(column: ContractData) {
        val db = this.writableDatabase
        // Deletes every row in the column's table whose column equals the column's current value.
        db.delete(column.tableName, "${column.Column_Name}=?", Array(1, { column.value }))
        db.close()

    }
     fun deleteAllData(contract: BaseContract) {
        val db = this.writableDatabase
        db.delete(contract.tableName, null, null)
        db.close()

    }
}
