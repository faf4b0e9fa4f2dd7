package nl.brileto.designtest.chat.utilites

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import nl.brileto.designtest.utilities.Try

fun Query.addValueEventListenerWithListenerKiller(listnerKiller: ListnerKiller, result: (Try<DataSnapshot>) -> Unit){
    val listener = object : ValueEventListener{
        override fun onCancelled(error: DatabaseError) {
            result(Try.Fail(error.toException()))
        }

        override fun onDataChange(p0: DataSnapshot) = result(Try.Success(p0))
    }
    listnerKiller.addListener(this,listener)
    addValueEventListener(listener)
}
