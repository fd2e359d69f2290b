/*
 * Declares the typed commands that a parsec3 command host offers, with no handlers of its own.
 * Each property pairs an argument type with a result type, covering login, contract lookup and
 * creation, contract registration and state queries, balances, parties and push subscriptions.
 */
package com.lanmemex.disc.i2.dip

import com.lanmemex.disc.i2.dip.model.AdvancePaymentContract
import com.lanmemex.disc.i2.dip.model.PartyContract
import com.lanmemex.disc.i2.dip.model.RepaymentTokenContract
import com.lanmemex.disc.i2.dip.model.SmartContract

import net.sergeych.parsec3.CommandHost
import net.sergeych.parsec3.WithAdapter

/**
 * T is constrained to WithAdapter and passed straight to CommandHost.
 */
class ServerAPI<T : WithAdapter> : CommandHost<T>() {

    val requestLogin by command<RequestLogin, LoginResponse>()
    /**
     * Both login commands answer with LoginResponse; this one takes raw bytes instead of a
     * structured request.
     */
    val loginSignature by command<ByteArray, LoginResponse>()
    val version by command<Unit, BackendVersion>()
    val getContractById by command<String, SmartContract>()
    val getContractByOrigin by command<String, SmartContract>()
    /**
     * The nullable Boolean lets the answer carry a third state besides true and false.
     */
    val isApprovedByBlockchain by command<String, Boolean?>()
    val deleteTestParty by command<String, Unit>()
    val createInitialEmission by command<SmartContract, PartyContract>()
    val getBalance by command<String, Balance>()
    val createParty by command<PartyContract, PartyContract>()
    val getParentParty by command<String, PartyContract>()
    val createAdvancedPaymentContract by command<ScheduledPaymentCreateArgs, AdvancePaymentContract>()
    /**
     * Register and approve commands take a whole contract and return no data.
     */
    val registerAdvancedPaymentContract by command<AdvancePaymentContract, Unit>()
    val getAdvancedPaymentState by command<AdvancePaymentContract, AdvancedPaymentState>()
    val createRepaymentContract by command<RepaymentArgs, RepaymentTokenContract>()
    val registerRepaymentTokenContract by command<RepaymentTokenContract, Unit>()
    val approveRepaymentContract by command<RepaymentTokenContract, Unit>()
    val getRepaymentState by command<String, RepaymentState>()
    val getArchiveAddress by command<Unit, String>()
    val subscribeToPushes by command<SubscribeArgs, Unit>()
    /**
     * Unlike subscribeToPushes, this takes no argument.
     */
    val unsubscribeFromPushes by command<Unit, Unit>()
    val getRootPartyByStateContract by command<String, PartyContract>()
    val getPartiesByName by command<String, List<PartyContract>>()

}
