/*
 * Models a table as a name plus an ordered list of column descriptors, which subclasses register
 * through addColumn while their properties initialize.
 */
package com.calvanor.finpro.dao

abstract class BaseContract(val tableName:String) {
    private val mutableColumns: MutableList<ContractData> = ArrayList()

    abstract fun getNew():BaseContract

    protected fun addColumn(name:String, type:String):ContractData{
        val dto = ContractData(this)
        dto.Column_Name = name
        dto.Column_Type = type

        mutableColumns.add(dto)
        return dto
    }


    protected fun addColumn(name:String, type:String, value:String):ContractData{
        val dto = ContractData(this)
        dto.Column_Name = name
        dto.Column_Type = type
        dto.value = value

        mutableColumns.add(dto)
        return dto
    }



    /**
     * Returns the backing list itself, in registration order, and that order sets the column order
     * in CREATE TABLE.
     */
    fun getAllColumns():List<ContractData>{
        return mutableColumns
    }

}
