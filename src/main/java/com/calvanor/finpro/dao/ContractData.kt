/*
 * Holds one column's name, SQL type and string value; the table name comes from its owner.
 */
package com.calvanor.finpro.dao

class ContractData( private var parent:BaseContract){

    var value:String = ""
    var Column_Name:String = ""
    var Column_Type:String =""

    val tableName:String
    get(){
        return parent.tableName
    }

}
