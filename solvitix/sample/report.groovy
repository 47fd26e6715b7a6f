/* Sums the orders of a customer,
   one line per order. */
def total(orders) {
    def sum = 0
    for (o in orders) {
        sum += o.amount * 1.23 // with tax
    }
    return sum
}
println "Total: " + total([])
